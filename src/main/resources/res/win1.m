hqMA%%%#%%%$%EhqWN%%%!%Ú
%